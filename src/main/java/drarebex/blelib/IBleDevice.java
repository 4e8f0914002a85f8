/*
 * Declares no methods, so implementing it adds no behavior and only marks a type.
 */
package drarebex.blelib;

public interface  IBleDevice{
}
