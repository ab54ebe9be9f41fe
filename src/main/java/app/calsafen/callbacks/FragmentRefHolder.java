package app.calsafen.callbacks;

/**
 * Keeps a reference to the PDF fragment for FrontImageSetter. It declares no methods of its own.
 */
public class FragmentRefHolder implements FrontImageSetter.FragmentRefListener {
   public final CalsaFenPdfFragment fragment;

   public FragmentRefHolder(CalsaFenPdfFragment fragment) {
      this.fragment = fragment;
   }
}
