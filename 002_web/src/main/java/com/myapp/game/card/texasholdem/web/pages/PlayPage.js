/*
 * Client side of PlayPage: highlights the components that an update replaced and lists the texts
 * that the page pushes over the WebSocket.
 */
var myapp = myapp || {};
myapp.texasholdem = myapp.texasholdem || {};

myapp.texasholdem.highlight = function (markupId) {
	var element = jQuery('#' + markupId);
	element.addClass('highlight');
	setTimeout(function () {
		jQuery('#' + markupId).removeClass('highlight');
	}, 800);
};

Wicket.Event.subscribe(Wicket.Event.Topic.WebSocket.Message, function (jqEvent, message) {
	var messages = jQuery('#messages');
	jQuery('<li/>').text(message).prependTo(messages);
	messages.children().slice(50).remove();
});
