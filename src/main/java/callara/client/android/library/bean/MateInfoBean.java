/*
 * Pairs a mating post's detail with its distance in metres.
 */
package callara.client.android.library.bean;

/**
 * 配对列表项
 */
public class MateInfoBean {
    public MateDetailBean mateInfo;
    /**
     * 距离（米）
     */
    public int distance;
}
