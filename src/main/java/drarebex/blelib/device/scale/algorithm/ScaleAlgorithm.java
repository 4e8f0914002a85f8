/*
 * Declares a public class in the scale algorithm package that has no members.
 */
package drarebex.blelib.device.scale.algorithm;

public class ScaleAlgorithm {
}
