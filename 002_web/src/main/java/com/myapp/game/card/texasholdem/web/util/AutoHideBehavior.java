/*
 * Hides its component whenever the default model object is null, false, a number equal to zero, an
 * empty collection or an empty char sequence; any other object leaves it visible. Visibility is
 * recomputed on every configure, and a placeholder tag is kept so the component can be shown again
 * by Ajax.
 */
package com.myapp.game.card.texasholdem.web.util;

import java.util.Collection;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;

public class AutoHideBehavior extends Behavior
{
    @Override
    public void bind(Component component)
    {
        component.setOutputMarkupPlaceholderTag(true);
    }

    @Override
    public void onConfigure(Component component)
    {
        Object modelObject = component.getDefaultModelObject();

        boolean visible = true;

        if (modelObject == null)
            visible = false;
        else if (modelObject instanceof Boolean)
            visible = (Boolean) modelObject;
        else if (modelObject instanceof Number)
            visible = ((Number) modelObject).doubleValue() != 0;
        else if (modelObject instanceof Collection)
            visible = ((Collection<?>) modelObject).size() > 0;
        else if (modelObject instanceof CharSequence)
            visible = ((CharSequence) modelObject).length() > 0;

        component.setVisible(visible);
    }

}
