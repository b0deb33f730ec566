package callara.client.android.library.http.bean;

public class ReviewMomentsPostBean {
    public long id;
    public String imageUrl;
    public int cell;
}
