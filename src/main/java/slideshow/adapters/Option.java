/*
 * Pairs a text label with a flag marking whether it is selected.
 */
package slideshow.adapters;

public class Option {
    public String label;
    public boolean selected;

    public Option(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }
}
