/*
 * Holds a folder of media with its name, path and size; two folders are equal when their paths
 * match ignoring case, and getCover picks the first item.
 */
package callara.client.android.library.entity;

import java.util.List;

public class ImageFolder {
    public String name;
    public String path;
    public List<Media> medias;
    public int size;
    
    public ImageFolder()
    {
        
    }
    
    public Media getCover() {
        if(medias != null && medias.size() > 0)
        {
            return medias.get(0);
        }
        else
        {
            // With a null or empty list this returns a placeholder with null strings and zero time
            // instead of null.
            return new Media(null, null, null, 0);
        }
    }

    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
