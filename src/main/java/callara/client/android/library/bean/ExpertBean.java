/*
 * Holds an expert's profile: name, title, HTML specialty and introduction, and company details.
 * isBoy is true only when gender is 1; 2 or any other value gives false.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * 专家
 */
public class ExpertBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long uid;
    public String name;
    public String icon;
    /**
     * 1 男 2 女
     */
    public int gender;
    /**
     * 头衔
     */
    public String title;
    /**
     * 擅长 (HTML)
     */
    public String specialty;
    /**
     * 个人介绍 (HTML)
     */
    public String introduction;
    public String companyName;
    public String companyIntroduction;

    public boolean isBoy() {
        return gender == 1;
    }
}
