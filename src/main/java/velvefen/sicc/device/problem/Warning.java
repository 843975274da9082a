/*
 * Warning kind of problem: the constructor fixes the type to 'W', and clone copies code,
 * threshold, active flag and counter.
 */
package velvefen.sicc.device.problem;

public class Warning extends Problem{

    public Warning(int code, int treshhold) {
        super('W', code, treshhold);
    }

    public Warning clone(){
        Warning ret = new Warning(this.code, this.treshhold);
        ret.type=this.type;
        ret.active=this.active;
        ret.counter=this.counter;
        return ret;
    }

}
