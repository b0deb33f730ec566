/*
 * Records how far a news item was read. equals and hashCode look only at newsId, so a status built
 * with just an id matches a stored one for the same news item in sets and maps.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsReadStatusBean implements Serializable {

    private static final long serialVersionUID = 6634574984251055189L;
    public long newsId;
    public long timeStamp;
    public int lastReadPosition;

    public NewsReadStatusBean() {
    }

    public NewsReadStatusBean(long newsId) {
        this.newsId = newsId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NewsReadStatusBean status = (NewsReadStatusBean) o;

        return newsId == status.newsId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int in the same way as Long.hashCode, by XORing its high and
        // low halves.
        return (int) (newsId ^ (newsId >>> 32));
    }
}
