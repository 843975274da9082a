/*
 * Contract for payload blocks that can be checked, encoded to bytes and decoded from an array at
 * an offset.
 */
package velvefen.sicc.communication.united;

public interface UnitedDataInterface
{

    public boolean check();
    public byte[] encode() throws Exception;
    public boolean decode(byte[] bytes, int offset) throws Exception;
    public int length();
    public int position();

    public String toString();
}
