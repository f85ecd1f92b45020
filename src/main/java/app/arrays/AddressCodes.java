package app.arrays;

/** Library statics under a second name (see collectionutil.AddressCodes). */
public final class AddressCodes extends collectionutil.AddressCodes {
}
