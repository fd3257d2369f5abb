/*
 * Login page. Its form accepts a nickname of 3 to 16 characters that is not already in use, then
 * asks the application to log it in with the current session. On success it moves to
 * GameConfigPage; an error string from loginUser appears in the feedback panel instead. The form
 * hides once the session holds a player client. AbstractPage redirects players who are not logged
 * in here and exempts this page from that redirect.
 */
package com.myapp.game.card.texasholdem.web.pages;

import com.myapp.game.card.texasholdem.web.misc.PokerApplication;
import com.myapp.game.card.texasholdem.web.misc.PokerSession;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;
import com.myapp.game.card.texasholdem.web.panels.MyFeedbackPanel;

import java.io.Serializable;

import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;
import org.apache.wicket.validation.validator.StringValidator;

public class SplashPage extends AbstractPage {

    public SplashPage(PageParameters parameters) {
        super(parameters);
    }

    private IModel<WicketPlayerClient> clientModel = new WicketPlayerClientModel();

    @Override
    protected void onInitialize() {
        super.onInitialize();

        final TextField<String> nickname = new TextField<>("nickname", Model.of(""));
        nickname.setRequired(true);
        nickname.add(new StringValidator(3,16));
        // Checks the name against logged-in users during validation, before onSubmit runs.
        // onSubmit still handles any error that loginUser returns.
        nickname.add((IValidator<String> & Serializable) validatable -> {
            if(PokerApplication.get().isUserLoggedIn(validatable.getValue()))
                validatable.error(new ValidationError("Name is already taken."));
        });

        Form<Void> form = new Form<Void>("loginForm") {

            @Override
            protected void onSubmit() {
                String nicknameString = nickname.getModelObject();
                PokerSession pokerSession = PokerSession.get();
                String error = PokerApplication.get().loginUser(nicknameString,pokerSession);
                // A null return from loginUser means the login succeeded.
                if(error == null) {
                    setResponsePage(GameConfigPage.class);
                } else {
                    error(error);
                }
            }

            @Override
            protected void onConfigure() {
                // Hides the form once the session has a player client.
                setVisible(clientModel.getObject() == null);
            }
        };

        form.add(nickname);

        add(form);

        add(new MyFeedbackPanel("feedback"));
    }

    @Override
    protected void onDetach() {
        // No component holds this model, so it is detached here to reload on the next request.
        clientModel.detach();
        super.onDetach();
    }
}
