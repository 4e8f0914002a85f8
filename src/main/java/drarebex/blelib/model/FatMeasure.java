package drarebex.blelib.model;

/**
 * One 8-byte frame of a fat scale: its status code and the two 16-bit values it carries (weight in
 * kg and lb tenths for the weight codes, or the composition pair of the others).
 */
public class FatMeasure {
    public final String code;
    public final int first;
    public final int second;

    public FatMeasure(String code, int first, int second) {
        this.code = code;
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "FatMeasure{code=" + code + ", first=" + first + ", second=" + second + '}';
    }
}
