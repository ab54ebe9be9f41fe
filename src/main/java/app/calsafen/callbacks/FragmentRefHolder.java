package app.calsafen.callbacks;

/**
 * Keeps a reference to the PDF fragment. It declares no methods of its own.
 */
public class FragmentRefHolder {
   public final CalsaFenPdfFragment fragment;

   public FragmentRefHolder(CalsaFenPdfFragment fragment) {
      this.fragment = fragment;
   }
}
