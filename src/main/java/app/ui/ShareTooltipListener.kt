package app.ui

/** Dismisses the snackbar once its tooltip is hidden. */
class ShareTooltipListener internal constructor(private val snackbar: CollectionSnackbar) : ToolTipView.ToolTipListener() {
    /**
     * Without this, an indefinite snackbar would stay after its tooltip hides.
     */
    override fun onHidden(toolTipView: ToolTipView) {
        snackbar.dismiss()
    }
}
