/*
 * Binds a native routine from the solbevio_bias_v331 library and declares the response types it
 * returns. The single static method takes age, sex, five impedances and further integer inputs. It
 * yields a result code plus a data object of integer and double measures. Keep annotations hold
 * these classes and fields against shrinking, so their names stay as the native side expects.
 */
package solbevio.bias.v331;

import android.support.annotation.Keep;

public class CSBiasAPI {

    @Keep
    public static class CSBiasV331Resp {
        @Keep
        public int result;
        @Keep
        public CSBiasDataV331 data;
    }

    @Keep
    public static class CSBiasDataV331 {

        @Keep
        public int bmr;
        @Keep
        public int ma;
        @Keep
        public int sbc;
        @Keep
        public double bmi;
        @Keep
        public double bfp;
        @Keep
        public double ramm;
        @Keep
        public double tmm;
        @Keep
        public double wc;
        @Keep
        public double lamm;
        @Keep
        public double rlmm;
        @Keep
        public double llmm;
        @Keep
        public double pp;
        @Keep
        public double smm;
        @Keep
        public double sbw;
        @Keep
        public double slm;
        @Keep
        public double rlfp;
        @Keep
        public double lafp;
        @Keep
        public double rafp;
        @Keep
        public double llfp;
        @Keep
        public double mc;
        @Keep
        public double vfr;
        @Keep
        public double bmc;
        @Keep
        public double fc;
        @Keep
        public double bwp;
        @Keep
        public double tfp;
        @Keep
        public double whr;


    }

    static {
        // Runs once at class initialization; a missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("solbevio_bias_v331");
    }

    public static native CSBiasV331Resp cs_bias_v331(int age, int sex, int z12, int z13, int z14, int z23, int z24, int calc, int dt, int hrm, int H, int spd, int sm, int sn, int th, int wt, int yu);


}
