/*
 * Holds the report-chat layout's header texts, list of report reasons, close icon, description
 * input and submit button, each found once by id. Unlike the other view bindings it has only the
 * three-argument inflate. Callers therefore always pass parent and attachToParent, or null and
 * false.
 */
package co.valmera.app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout report_chat, as view binding generates them.
 */
public final class ReportChatBinding implements ViewBinding {

    @NonNull
    private final View rootView;
    @NonNull
    public final TextView txtHeader;
    @NonNull
    public final TextView txtHeaderDescription;
    @NonNull
    public final RecyclerView reportOptionsRecyclerview;
    @NonNull
    public final ImageView closeBtn;
    @NonNull
    public final Button btnSubmit;
    @NonNull
    public final EditText etAbuseDescription;

    private ReportChatBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // Each assignment casts to the field's type. A view of another class under that id throws
        // ClassCastException here, and a missing id leaves the field null.
        txtHeader = rootView.findViewById(R.id.txt_header);
        txtHeaderDescription = rootView.findViewById(R.id.txt_header_description);
        reportOptionsRecyclerview = rootView.findViewById(R.id.report_options_recyclerview);
        closeBtn = rootView.findViewById(R.id.close_btn);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        etAbuseDescription = rootView.findViewById(R.id.et_abuse_description);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ReportChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root takes parent's layout params without being attached. addView runs only for a
        // true attachToParent, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.report_chat, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ReportChatBinding bind(@NonNull View rootView) {
        return new ReportChatBinding(rootView);
    }
}
