/*
 * Base for the poker pages. It builds a menu from the entries a subclass supplies, always followed
 * by a Logout link, and adds the shared CSS and Bootstrap assets. It also sends any request
 * without a player client in the session to the splash page. Each request reads the player client
 * from the session through a detachable model: onConfigure checks it before rendering, and
 * onDetach clears it so the next request reloads it. Subclasses add menu entries by overriding
 * getMenuItems, which the menu model calls on every load.
 */
package com.myapp.game.card.texasholdem.web.pages;

import com.myapp.game.card.texasholdem.web.misc.PokerApplication;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;
import com.myapp.game.card.texasholdem.web.util.Assets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.apache.wicket.RestartResponseException;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.CssResourceReference;

public abstract class AbstractPage extends WebPage {

    public AbstractPage(PageParameters parameters) {
        super(parameters);
    }

    /**
     * Pairs a menu caption with a factory that builds the link for a given component id.
     * populateItem always passes "menuItem" as that id, so the markup must use it.
     */
    static class MenuItem {

        private String title;

        private Function<String, AbstractLink> linkSupplier;

        MenuItem(String title, Function<String, AbstractLink> linkSupplier) {
            this.title = title;
            this.linkSupplier = linkSupplier;
        }
    }

    /**
     * Loaded from the session on the first getObject call in a request. A null value is treated as
     * "no player logged in".
     */
    private IModel<WicketPlayerClient> clientModel = new WicketPlayerClientModel();

    @Override
    protected void onInitialize() {
        super.onInitialize();

        add(
            new ListView<MenuItem>("menuItems", menuItemModel) {

                @Override
                protected void populateItem(ListItem<MenuItem> item) {
                    // The factory is called on every populate, so each render gets a new link. The
                    // title label is nested inside the link.
                    AbstractLink link = item.getModelObject().linkSupplier.apply("menuItem");
                    link.add(new Label("title", item.getModelObject().title));

                    item.add(link);
                }

                @Override
                protected void onConfigure() {
                    // Hides the whole menu, Logout included, until the session holds a player
                    // client.
                    setVisible(clientModel.getObject() != null);
                }
            }
        );
    }

    @Override
    protected void onConfigure() {
        // SplashPage is exempt because the redirect target would otherwise fail this same check
        // again and loop. RestartResponseException abandons the current render and starts one for
        // SplashPage.
        if(clientModel.getObject() == null && !(this instanceof SplashPage))
            throw new RestartResponseException(SplashPage.class);
    }

    @Override
    protected void onDetach() {
        // No component holds this model, so it is detached here to reload on the next request.
        clientModel.detach();
        super.onDetach();
    }

    /**
     * By default there are no extra entries, so the menu shows only Logout.
     */
    protected List<MenuItem> getMenuItems() {
        return Collections.emptyList();
    }

    @Override
    public void renderHead(IHeaderResponse response) {
        // The stylesheet name comes from AbstractPage.class itself, so every subclass loads
        // AbstractPage.css from this package.
        response.render(
            CssHeaderItem.forReference(
                new CssResourceReference(AbstractPage.class, AbstractPage.class.getSimpleName() + ".css")
            )
        );

        Assets.renderBootstrapResourcesToHead(response);
    }

    /**
     * Rebuilt on each load with the subclass entries first and Logout last; for PlayPage this
     * gives [Abort Game, Logout].
     */
    private IModel<List<MenuItem>> menuItemModel= new LoadableDetachableModel<List<MenuItem>>() {
        @Override
        protected List<MenuItem> load() {
            List<MenuItem> items = new ArrayList<>();
            items.addAll(getMenuItems());

            items.add(new MenuItem(
                "Logout",
                id -> new AjaxLink(id) {

                    @Override
                    public void onClick(AjaxRequestTarget target) {
                        // Invalidates the session at once, which drops its player client, before
                        // sending the browser to the home page.
                        getSession().invalidateNow();
                        setResponsePage(PokerApplication.get().getHomePage());
                    }
                }
            ));

            return items;
        }
    };
}
