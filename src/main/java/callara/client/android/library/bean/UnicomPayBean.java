package callara.client.android.library.bean;

/**
 * An order paid through a web page: the page to show.
 */
public class UnicomPayBean {

    public String htmlStr;
}
