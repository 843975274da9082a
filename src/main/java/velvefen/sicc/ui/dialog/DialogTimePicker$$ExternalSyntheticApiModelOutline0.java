package velvefen.sicc.ui.dialog;

//D8$$SyntheticClass
public final class DialogTimePicker$$ExternalSyntheticApiModelOutline0 {}
