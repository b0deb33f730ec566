package callara.client.android.library.bean;

import java.util.List;

/**
 * A help post a professional answered, with the professional's answers.
 */
public class ProfessionalAnserHistoryBean extends ExpertHelpBean {

    public List<ExpertHelpReviewBean> reviews;
}
