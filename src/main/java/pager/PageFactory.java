package pager;

/**
 * Makes a new page for each step of a guide.
 */
public interface PageFactory<T extends GuidePage> {
    T create();
}
