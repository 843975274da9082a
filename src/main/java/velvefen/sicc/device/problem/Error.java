/*
 * Error kind of problem: the constructor fixes the type to 'E', and clone copies code, threshold,
 * active flag and counter.
 */
package velvefen.sicc.device.problem;

public class Error extends Problem {

    public Error(int code, int treshhold) {
        super('E', code, treshhold);
    }

    public Error clone(){
        Error ret = new Error(this.code, this.treshhold);
        ret.type=this.type;
        ret.active=this.active;
        ret.counter=this.counter;
        return ret;
    }
}
