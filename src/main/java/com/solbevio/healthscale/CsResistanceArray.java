/*
 * Holds five impedances parsed by CsAlgoBuilderEx.parserZ; unset ones stay zero.
 */
package com.solbevio.healthscale;

public class CsResistanceArray {
    public float Z12;
    public float Z13;
    public float Z14;
    public float Z23;
    public float Z24;
}
