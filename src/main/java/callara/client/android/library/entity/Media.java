/*
 * Describes one image or video file by path, thumbnail, name, time, MIME type, duration and
 * rotation degree, and is Serializable so it can be stored or passed whole. Each shorter
 * constructor delegates to the seven-argument one.
 */
package callara.client.android.library.entity;

import java.io.Serializable;

public class Media implements Serializable {
    private static final long serialVersionUID = 6317704036557815306L;
    
    public String path;
    public String thumb;
    public String name;
    public long time;
    public String mimeType = "image/jpg";
    public long duration;
    public int degree;

    public Media(String path, String thumb, String name, long time, String mimeType, long duration) {
        this(path, thumb, name, time, mimeType, duration, 0);
    }

    public Media(String path, String thumb, String name, long time, int degree) {
        // Passes null as mimeType, so the "image/jpg" field initializer is overwritten; the
        // four-argument form does the same.
        this(path, thumb, name, time, null, 0, degree);
    }

    public Media(String path, String thumb, String name, long time) {
        this(path, thumb, name, time, null, 0, 0);
    }

    public Media(String path, String thumb, String name, long time, String mimeType, long duration, int degree) {
        this.path = path;
        this.thumb = thumb;
        this.name = name;
        this.time = time;
        this.mimeType = mimeType;
        this.duration = duration;
        this.degree = degree;
    }

    public boolean equals(Object o) {
        try {
            Media other = (Media) o;
            // Equal when paths match ignoring case; a non-Media argument is caught and falls back
            // to identity equality.
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    public boolean isVideo() {
        // Matches one MIME type only, ignoring case; a null mimeType gives false.
        return "video/mp4".equalsIgnoreCase(mimeType);
    }
}
