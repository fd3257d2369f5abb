/*
 * Each IsDirtyBehavior keeps a snapshot of its component's model value, visibility and enabled
 * state, taken in onConfigure. isDirty compares the component's current state against that
 * snapshot. The static helpers walk a container's descendants and report every component that has
 * at least one dirty behavior. Fluent setters choose which aspects are compared, and some of them
 * rewrite the stored snapshot so that later comparisons stay consistent. Before the first
 * onConfigure the snapshot holds false, false and null.
 */
package com.myapp.game.card.texasholdem.web.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.util.visit.IVisit;

/**
 * Determines whether a {@link Component} is "dirty", that is, whether its value has changed since it was last
 * configured.<br>
 * <br>
 * Default behavior is to check value, visibility and enabled state.
 *
 */
public class IsDirtyBehavior extends Behavior
{
    /**
     * Its equals always returns false, so any comparison against a different object reports dirty
     * until the next capture.
     */
    public static final Serializable NEVER_EQUAL_DUMMY_VALUE = new Serializable() {
        @Override
        public boolean equals(Object obj)
        {
            return false;
        }
    };

    private boolean lastRenderedVisibility;
    private boolean lastRenderedEnabled;

    /**
     * Holds either the model value itself or, in hash-only mode, its Integer hash code.
     */
    private Serializable lastCapturedValue;

    private boolean ignoreVisibleChanges = false;
    private boolean ignoreEnabledChanges = false;
    private boolean ignoreValueChanges = false;

    private boolean relyOnHashCodeOnly = false;

    public static List<Component> getDirtyComponents(MarkupContainer root)
    {
        List<Component> allDirty = new ArrayList<Component>();
        forEachDirtyComponent(root, allDirty::add);
        return allDirty;
    }

    public static void forEachDirtyComponent(MarkupContainer root, Consumer<Component> consumer)
    {
        // visitChildren walks the root's descendants recursively but not the root itself.
        root.visitChildren((final Component component, final IVisit<Void> visit) -> {
            final List<IsDirtyBehavior> behaviors = component.getBehaviors(IsDirtyBehavior.class);

            // findAny stops at the first dirty behavior, so a component is passed to the consumer
            // once even if several of its behaviors are dirty.
            behaviors.stream().filter(b -> b.isDirty(component)).findAny()
                    .ifPresent(b -> consumer.accept(component));
        });

    }

    @Override
    public void bind(Component component)
    {
        // The placeholder tag lets a component that was hidden be located again when it is
        // re-rendered.
        component.setOutputMarkupPlaceholderTag(true);
    }

    private void captureRenderedState(Component observedComponent)
    {
        if (!ignoreValueChanges)
        {
            Serializable currentValue = getCurrentValue(observedComponent);

            if (relyOnHashCodeOnly)
            {
                // The int hash is autoboxed to an Integer, which is Serializable.
                lastCapturedValue = currentValue==null ? null : currentValue.hashCode();
            }
            else
            {
                lastCapturedValue = currentValue;
            }
        }

        if (!ignoreVisibleChanges)
        {
            lastRenderedVisibility = observedComponent.isVisible();
        }

        if (!ignoreEnabledChanges)
        {
            lastRenderedEnabled = observedComponent.isEnabled();
        }
    }

    @Override
    public void afterRender(Component observedComponent)
    {}

    /**
     * The snapshot is taken when Wicket configures the component for rendering, so isDirty reports
     * changes made after that point.
     */
    @Override
    public void onConfigure(Component observedComponent)
    {
        captureRenderedState(observedComponent);
    }

    /**
     * @return true if the component is dirty
     */
    public boolean isDirty(Component observedComponent)
    {
        if (!ignoreValueChanges)
        {
            Serializable currentValue = getCurrentValue(observedComponent);

            Object compare;

            if (relyOnHashCodeOnly)
            {
                compare = currentValue==null ? null : currentValue.hashCode();
            }
            else
            {
                compare = currentValue;
            }

            // Exactly one side null means dirty; both null falls through to Objects.equals, which
            // returns true.
            if (compare == null ^ lastCapturedValue==null)
            {
                return true; // null vs non-null
            }
            else if (compare instanceof Collection && lastCapturedValue instanceof Collection)
            {
                // Collections are compared by element counts regardless of order: [a, b] against
                // [b, a] is clean, while [a, a, b] against [a, b, b] is dirty.
                if (!CollectionUtils.isEqualCollection((Collection<?>) compare, (Collection<?>) lastCapturedValue))
                {
                    return true;
                }
            }
            else if (!Objects.equals(lastCapturedValue, compare))
            {
                return true;
            }
        }

        // Checks run as value, then visibility, then enabled, and the first difference found
        // returns true.
        boolean currentlyVisible = observedComponent.isVisible();

        if (!ignoreVisibleChanges && lastRenderedVisibility != currentlyVisible)
        {
            return true;
        }

        boolean currentlyEnabled = observedComponent.isEnabled();

        if (!ignoreEnabledChanges && lastRenderedEnabled != currentlyEnabled)
        {
            return true;
        }

        return false;
    }

    private Serializable getCurrentValue(Component component)
    {
        return (Serializable) component.getDefaultModelObject();
    }

    public IsDirtyBehavior setIgnoreVisibleChanges(boolean ignoreVisibleChanges)
    {
        this.ignoreVisibleChanges = ignoreVisibleChanges;

        return this;
    }

    public IsDirtyBehavior setIgnoreEnabledChanges(boolean ignoreEnabledChanges)
    {
        this.ignoreEnabledChanges = ignoreEnabledChanges;

        return this;
    }

    /**
     * Clearing the snapshot means that, once value checks are turned back on, a non-null value
     * reads as dirty until the next onConfigure.
     */
    public IsDirtyBehavior setIgnoreValueChanges(boolean ignoreValueChanges)
    {
        this.ignoreValueChanges = ignoreValueChanges;

        if (ignoreValueChanges)
            lastCapturedValue = null;

        return this;
    }

    public IsDirtyBehavior setRelyOnHashCodeOnly(boolean relyOnHashCodeOnly)
    {
        // Setting the same mode again keeps the snapshot untouched.
        if (this.relyOnHashCodeOnly == relyOnHashCodeOnly)
        {
            return this;
        }
        else if (relyOnHashCodeOnly)
        {
            // Turning hash mode on converts the stored value to its hash, so an unchanged value
            // still compares equal.
            lastCapturedValue = lastCapturedValue==null ? null : lastCapturedValue.hashCode();
        }
        else
        {
            // A hash cannot be turned back into a value, so the snapshot is set to the never-equal
            // object and the next isDirty reports dirty.
            lastCapturedValue = NEVER_EQUAL_DUMMY_VALUE;
        }

        this.relyOnHashCodeOnly = relyOnHashCodeOnly;

        return this;
    }

    /**
     * Compares visibility and the full model value, and ignores enabled state; ignoreValueChanges
     * keeps whatever it was set to.
     */
    public IsDirtyBehavior relyOnVisibilityOnly()
    {
        setIgnoreVisibleChanges(false);
        setRelyOnHashCodeOnly(false);
        setIgnoreEnabledChanges(true);

        return this;
    }

    /**
     * Only the hash code of the model value is compared; visibility and enabled state are ignored.
     */
    public IsDirtyBehavior relyOnHashCodeOnly()
    {
        setRelyOnHashCodeOnly(true);
        setIgnoreEnabledChanges(true);
        setIgnoreVisibleChanges(true);

        return this;
    }
}
