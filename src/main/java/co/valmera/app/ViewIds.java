package co.valmera.app;

import co.valmera.edut.R;

/**
 * The app's view ids (R.id), under the name the screens look them up by.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static final class Id {
        public static final int toolbar = R.id.toolbar;
        public static final int iv_close_hint = R.id.iv_close_hint;
        public static final int ll_hint = R.id.ll_hint;
        public static final int rvSchemes = R.id.rvSchemes;
        public static final int tvInstallmentName = R.id.tvInstallmentName;
        public static final int tvScheme = R.id.tvScheme;
        public static final int tvEffectiveTenure = R.id.tvEffectiveTenure;
        public static final int tvMinPrice = R.id.tvMinPrice;
        public static final int tvMaxPrice = R.id.tvMaxPrice;
        public static final int tvTotalEmi = R.id.tvTotalEmi;
        public static final int tvDownpayment = R.id.tvDownpayment;
        public static final int tvProcessingFee = R.id.tvProcessingFee;
        public static final int tvSubventionCharges = R.id.tvSubventionCharges;

        private Id() {
        }
    }
}
