/*
 * Holds the onboarding screen's views so a screen can drive its pager, dots, texts and buttons.
 * The constructor looks each view up once from the root and keeps it in a final field.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import co.valmera.app.ui.common.utils.PageIndicator;

import androidx.databinding.ViewDataBinding;

import co.valmera.edut.R;

/**
 * The views of its layout as data binding generates them: the onboarding pager, its dots, the page
 * texts and skip, next and get started. Its implementation, made by the binder mappers, is
 * databinding.ActivityNewOnboardingBinding.
 */
public abstract class ActivityOnboardingBinding extends ViewDataBinding {

    /**
     * Set only in the constructor and never reassigned, so it keeps pointing at the view found at
     * bind time.
     */
    public final ViewPager viewPager;
    public final PageIndicator pageIndicator;
    public final TextView titleText;
    public final TextView subtitleText;
    public final Button skipButton;
    public final Button nextButton;
    public final Button getStartedButton;

    /**
     * The 0 tells ViewDataBinding there are no observable local fields, which is why the subclass
     * can always return false from onFieldChange. Each findViewById returns null when the inflated
     * layout lacks that id.
     */
    protected ActivityOnboardingBinding(Object component, View root) {
        super(component, root, 0);
        viewPager = root.findViewById(R.id.view_pager);
        pageIndicator = root.findViewById(R.id.page_indicator);
        titleText = root.findViewById(R.id.title_text);
        subtitleText = root.findViewById(R.id.subtitle_text);
        skipButton = root.findViewById(R.id.skip_button);
        nextButton = root.findViewById(R.id.next_button);
        getStartedButton = root.findViewById(R.id.get_started_button);
    }
}
