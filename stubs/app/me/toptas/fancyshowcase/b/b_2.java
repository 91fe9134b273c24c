package me.toptas.fancyshowcase.b;

/**
 * Stand-in for FancyShowCaseView's dismiss listener (listener.DismissListener, obfuscated here as
 * b.b_2), which is not served: hN is onDismiss, hO onSkipped. No showcase is shown, so nothing calls it.
 */
public interface b_2 {
    void hN(String id);

    void hO(String id);
}
