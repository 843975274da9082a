/*
 * Contract for objects that sync with the UnitedDataInterface returned by getData.
 */
package velvefen.sicc.communication.united;

public interface UnitedInputInterface
{

    public void readFromData();

    public void writeToData();

    public UnitedDataInterface getData();
}
