package callara.client.android.library.entity;

/**
 * Content of a sticker-face chat message (type 9).
 */
public class MapFaceMessage {
    /**
     * Sticker package id.
     */
    public long mapsId;
    /**
     * Id of the face in the package.
     */
    public long picId;
    public String name;
}
