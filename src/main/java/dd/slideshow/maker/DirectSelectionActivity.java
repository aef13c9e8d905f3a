package dd.slideshow.maker;

/**
 * Named by SlideshowGridAdapter and VideoCreateActivity; nothing starts it.
 */
public class DirectSelectionActivity extends DynamicListActivity {
}
