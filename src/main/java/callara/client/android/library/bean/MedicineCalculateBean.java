/*
 * Holds a single computed dosage as a float value.
 */
package callara.client.android.library.bean;

/**
 * 用药剂量计算结果
 */
public class MedicineCalculateBean {
    public float dosage;
}
