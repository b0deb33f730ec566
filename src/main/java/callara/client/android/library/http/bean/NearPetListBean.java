/*
 * Declares no fields, so it carries nothing beyond Object's members.
 */
package callara.client.android.library.http.bean;

public class NearPetListBean {
}
