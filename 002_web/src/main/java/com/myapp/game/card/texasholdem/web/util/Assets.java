/*
 * Helpers for Wicket page-head contributions: Bootstrap CSS and JS served from context-relative
 * paths, per-component CSS, LESS and JavaScript files found next to the component's class, and
 * application setup for these. Bootstrap JS declares jQuery and Wicket's jQuery event script as
 * dependencies, so Wicket renders them ahead of it. registerBootstrapResources and
 * enableLessSupport are meant for application initialisation. enableLessSupport must run before
 * pages render if less stylesheet links are to be ordered ahead of less.js. That ordering relies
 * on the LessHeaderItem marker class and on the identity of LESS_JS_HEADER_ITEM, which are shared
 * by the comparator and renderClassRelativeLessRef.
 */
package com.myapp.game.card.texasholdem.web.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wicket.Application;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.WicketEventJQueryResourceReference;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.HeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.PriorityFirstComparator;
import org.apache.wicket.markup.head.ResourceAggregator;
import org.apache.wicket.markup.head.StringHeaderItem;
import org.apache.wicket.markup.html.IPackageResourceGuard;
import org.apache.wicket.markup.html.SecurePackageResourceGuard;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.handler.resource.ResourceReferenceRequestHandler;
import org.apache.wicket.request.resource.ContextRelativeResourceReference;
import org.apache.wicket.request.resource.JavaScriptResourceReference;
import org.apache.wicket.request.resource.PackageResourceReference;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.request.resource.ResourceReferenceRegistry;
import org.apache.wicket.resource.JQueryResourceReference;
import org.apache.wicket.settings.ResourceSettings;
import org.apache.wicket.util.string.Strings;

public class Assets
{
    private static final String BOOTSTRAP_VERSION = "3.3.5-dist";
    /**
     * All Bootstrap files live under this folder of the web application context, not inside a Java
     * package.
     */
    private static final String BOOTSTRAP_BASE_PATH = "bootstrap/"+BOOTSTRAP_VERSION+"/";

    /**
     * One immutable list shared by every request; Wicket renders an item's dependencies before the
     * item, so jQuery and then Wicket's jQuery event script precede bootstrap.js.
     */
    private static final List<HeaderItem> headerItems = Collections.unmodifiableList(Arrays.asList(
        new HeaderItem[] {
            JavaScriptHeaderItem.forReference(JQueryResourceReference.get()),
            JavaScriptHeaderItem.forReference(WicketEventJQueryResourceReference.get())
        }));

    private static final ResourceReference BOOTSTRAP_CSS = new ContextRelativeResourceReference(BOOTSTRAP_BASE_PATH+"css/bootstrap.css");
    /**
     * Anonymous subclass whose only change is to report the jQuery dependencies above.
     */
    private static final ResourceReference BOOTSTRAP_JS = new ContextRelativeResourceReference(BOOTSTRAP_BASE_PATH+"js/bootstrap.js") {
        @Override
        public List<HeaderItem> getDependencies()
        {
            return headerItems;
        }
    };

    /**
     * Only the woff and ttf fonts are exposed as public constants; registerBootstrapResources
     * registers all five font formats separately.
     */
    public static final ResourceReference BOOTSTRAP_GLYPHICONS_WOFF = new ContextRelativeResourceReference(BOOTSTRAP_BASE_PATH+"fonts/glyphicons-halflings-regular"+".woff");
    public static final ResourceReference BOOTSTRAP_GLYPHICONS_TTF = new ContextRelativeResourceReference(BOOTSTRAP_BASE_PATH+"fonts/glyphicons-halflings-regular"+".ttf");

    /**
     * Built once, so every render passes the same instances.
     */
    private static final HeaderItem BOOTSTRAP_CSS_HEADER_ITEM = CssReferenceHeaderItem.forReference(BOOTSTRAP_CSS);
    private static final HeaderItem BOOTSTRAP_JS_HEADER_ITEM = JavaScriptReferenceHeaderItem.forReference(BOOTSTRAP_JS);

    private static final String LESS_VERSION = "3.0.0-alpha.1";
    private static final String LESS_JS_PATH = "js/less/"+LESS_VERSION+"/less.js";

    private static final ResourceReference LESS_JS = new ContextRelativeResourceReference(LESS_JS_PATH);

    /**
     * The comparator in enableLessSupport and the check in renderClassRelativeLessRef both compare
     * against this exact instance with ==, so it must not be replaced by a fresh item.
     */
    private static final HeaderItem LESS_JS_HEADER_ITEM = JavaScriptReferenceHeaderItem.forReference(LESS_JS);

    private static final Logger logger = Logger.getLogger(Assets.class);

    /**
     * CSS is rendered first; the JS item pulls in its jQuery dependencies ahead of itself.
     */
    public static void renderBootstrapResourcesToHead(IHeaderResponse response)
    {
        response.render(BOOTSTRAP_CSS_HEADER_ITEM);
        response.render(BOOTSTRAP_JS_HEADER_ITEM);
    }

    /**
     * @param application the Wicket application instance to initialize
     */
    public static void registerBootstrapResources(Application application)
    {
        // Each reference is added to the application's registry under its key, so it is known when
        // requests for it arrive.
        ResourceReferenceRegistry registry = application.getResourceReferenceRegistry();

        // Name ends in a dot so each suffix completes it, for example "woff2" gives
        // ".../fonts/glyphicons-halflings-regular.woff2".
        String bootstrapGlyphiconsFileName = BOOTSTRAP_BASE_PATH+"fonts/glyphicons-halflings-regular.";

        String[] resourceSuffixes = new String[] {
                "eot",
                "svg",
                "ttf",
                "woff",
                "woff2"
        };

        for (String suffix : resourceSuffixes)
        {
            ResourceReference ref = new ContextRelativeResourceReference(bootstrapGlyphiconsFileName+suffix);
            registry.registerResourceReference(ref);
        }

        // The CSS source map is registered the same way as the fonts.
        ResourceReference ref = new ContextRelativeResourceReference(BOOTSTRAP_BASE_PATH+"css/bootstrap.css.map");
        registry.registerResourceReference(ref);
    }

    public static void enableLessSupport(Application application)
    {
        // Adds "+*.less" to the package resource guard so .less files beside component classes may
        // be served.
        ResourceSettings resourceSettings = application.getResourceSettings();

        IPackageResourceGuard packageResourceGuard = resourceSettings.getPackageResourceGuard();

        if (packageResourceGuard instanceof SecurePackageResourceGuard)
        {
            ((SecurePackageResourceGuard) packageResourceGuard).addPattern("+*.less");
        }
        else
        {
            // Another guard type is replaced by a new SecurePackageResourceGuard, and whatever
            // that old guard allowed or denied is dropped.
            logger.warn("expected a SecurePackageResourceGuard but got "+packageResourceGuard);

            SecurePackageResourceGuard newGuard = new SecurePackageResourceGuard();
            newGuard.addPattern("+*.less");
            resourceSettings.setPackageResourceGuard(newGuard);
        }

        // The comparator installed below falls back to this earlier one for every pair it does not
        // handle itself.
        Comparator<? super ResourceAggregator.RecordedHeaderItem> original = resourceSettings.getHeaderItemComparator();

        // less stylesheet links are ordered before less.js
        resourceSettings.setHeaderItemComparator(new PriorityFirstComparator(false) {
            // Only a LessHeaderItem compared with the exact LESS_JS_HEADER_ITEM instance is
            // decided here (-1 or 1, so the link comes first). The base class's own compare is
            // never called, so every other pair follows the original comparator.
            @Override
            public int compare(ResourceAggregator.RecordedHeaderItem o1, ResourceAggregator.RecordedHeaderItem o2)
            {
                HeaderItem i1 = o1.getItem();
                HeaderItem i2 = o2.getItem();

                if (i1 instanceof LessHeaderItem && i2==LESS_JS_HEADER_ITEM)
                {
                    return -1;
                }
                else if (i2 instanceof LessHeaderItem && i1==LESS_JS_HEADER_ITEM) {
                    return 1;
                }

                return original.compare(o1, o2);
            }
        });
    }

    /**
     * The file is named after the component's runtime class, so a component of class X uses X.css
     * in X's package.
     */
    public static void renderClassRelativeCssRef(Component component, IHeaderResponse response)
    {
        response.render(CssHeaderItem.forReference(packageRef(component, ".css")));
    }

    /**
     * Marker type with no behaviour of its own, letting the comparator recognise less links among
     * recorded header items.
     */
    private static class LessHeaderItem extends StringHeaderItem
    {
        public LessHeaderItem(CharSequence string)
        {
            super(string);
        }
    }

    /**
     * Writes a raw link with rel "stylesheet/less" to the component's .less file, which less.js
     * compiles in the browser, and then ensures less.js itself is rendered.
     */
    public static void renderClassRelativeLessRef(Component component, IHeaderResponse response)
    {
        ResourceReference packageRef = packageRef(component, ".less");

        // The URL carries the current page's parameters.
        IRequestHandler handler = new ResourceReferenceRequestHandler(packageRef, component.getPage().getPageParameters());

        String url = component.getRequestCycle().urlFor(handler).toString();



        // The URL is markup-escaped because it is placed inside an attribute of hand-built HTML.
        response.render(new LessHeaderItem("<link rel='stylesheet/less' type='text/css' href='"+Strings.escapeMarkup(url)+"' />\n"));


        // With several less components on one page, less.js is added only once per response.
        if (!response.wasRendered(LESS_JS_HEADER_ITEM))
            response.render(LESS_JS_HEADER_ITEM);
    }

    private static ResourceReference packageRef(Component component, String suffix)
    {
        Class<? extends Component> cls = component.getClass();

        // Locale, style and variation are passed so Wicket can pick a matching variant of the file
        // when one exists.
        return new PackageResourceReference(cls, cls.getSimpleName()+suffix, component.getLocale(), component.getStyle(), component.getVariation());
    }

    /**
     * Renders X.js for a component of class X. Each reference passed in becomes a dependency,
     * rendered before that script. A null or empty array gives no dependencies.
     */
    public static void renderClassRelativeJsRef(Component component, IHeaderResponse response, final JavaScriptResourceReference... jsDependencies)
    {
        Class<? extends Component> cls = component.getClass();

        String name = cls.getSimpleName()+".js";

        // Effectively final so the anonymous reference below can return it from getDependencies.
        final List<HeaderItem> deps = new ArrayList<>();

        if (jsDependencies != null)
        {
            for (JavaScriptResourceReference depref : jsDependencies)
                deps.add(JavaScriptHeaderItem.forReference(depref));
        }

        ResourceReference jsRef = new JavaScriptResourceReference(cls, name, component.getLocale(), component.getStyle(), component.getVariation()) {
            @Override
            public List<HeaderItem> getDependencies()
            {
                return deps;
            }
        };

        response.render(JavaScriptHeaderItem.forReference(jsRef));
    }
}
