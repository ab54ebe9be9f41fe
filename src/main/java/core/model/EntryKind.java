package core.model;

/**
 * Kind of a list entry; its name() labels the list in ListValidator messages. Only
 * StringHelpers.getListItemLogged uses it, and nothing in the app names a kind yet.
 */
public enum EntryKind {
}
