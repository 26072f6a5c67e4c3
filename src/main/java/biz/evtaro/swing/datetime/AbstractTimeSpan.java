package biz.evtaro.swing.datetime;

/**
 * A time span shown in the span combos by its name.
 */
public abstract class AbstractTimeSpan implements TimeSpan {

    public abstract String name();

    @Override
    public String toString() {
        return name();
    }
}
