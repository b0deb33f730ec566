package callara.client.android.library.bean;

public class AppBean {
    public String name;
    public String icon;
    public String developer;
    public String introduce;
    public String packageName;
    /**
     * Set on the client from the installed packages.
     */
    public boolean isInstall;
}
