/* Stand-in for the android-styled-dialogs interface eu.inmite.android.lib.dialogs.ISimpleDialogListener. */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
