/*
 * Holds one device problem: a type letter, a numeric code, a raw counter and a threshold.
 * setCounter derives the active flag from bit 15 of the counter. isActive also reports true once
 * the counter reaches the threshold. createProblem maps a type letter to an Error or Warning
 * subclass.
 */
package velvefen.sicc.device.problem;

public class Problem {

    static final String TAG = "ProblemEW";

    char type;
    int code;
    boolean active = false;
    int counter = 0;
    int treshhold;

    public Problem(char type, int code, int treshhold) {
        super();
        this.type = type;
        this.code = code;
        this.treshhold = treshhold;
    }

    public String toString() {
        // Masks off bit 15 for the count and then prints the raw counter too, e.g. counter 0x8005
        // gives ":5:" and later ":32773".
        return type + "" + code + ":" + active + ":" + (counter & 0x7FFF) + ":" + treshhold + ":" + counter;
    }

    public String toSetpointString() {
        // Inserts a '0' between type and code, e.g. type 'E' with code 7 gives "E07".
        return type + "0" + code;
    }

    public char getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCounter() {
        return counter;
    }

    //Bit 15 of the counter marks the problem as active
    public void setCounter(int counter) {
        this.counter = counter;
        if ((counter & 0x8000) != 0) {
            active = true;
        } else {
            active = false;
        }
    }

    public boolean isActive() {
        // The raw counter is compared, so a counter with bit 15 set is already at least 32768.
        return active | counter >= treshhold;
    }

    public Problem clone() {
        Problem ret = new Problem(this.type, this.code, this.treshhold);
        ret.active = this.active;
        ret.counter = this.counter;
        return ret;
    }

    public static Problem createProblem(char type, int code, int treshhold) {
        switch (type) {
            case 'e':
            case 'E':
                return new Error(code, treshhold);
            case 'w':
            case 'W':
                return new Warning(code, treshhold);
        }
        // Letters other than e/E/w/w give null, which callers then store as a list entry.
        return null;
    }
}
