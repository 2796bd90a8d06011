package org.belnofen.widget;

/**
 * Trampoline of a "request" click. It handles the payload as WidgetJumpActivity does; its own
 * manifest entry keeps it out of the app's task, so a request does not bring the app forward.
 */
public class WidgetRequestActivity extends WidgetJumpActivity {
}
