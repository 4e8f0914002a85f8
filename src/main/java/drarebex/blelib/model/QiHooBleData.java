package drarebex.blelib.model;

/**
 * Decoded data of a QiHoo scale, as QiHooProtocolUtils hands it to its listener.
 */
public class QiHooBleData {
}
