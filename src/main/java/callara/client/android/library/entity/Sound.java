package callara.client.android.library.entity;

/**
 * A funny-voice sound read from a resource folder's .info file (JSON). fileName and icon are made
 * into absolute paths once the folder is known.
 */
public class Sound {
    public String name;
    public String icon;
    public String fileName;
}
