/*
 * Records a send's outcome in a DeliveryTracker. Each of the three delivery events sets the
 * tracker to the matching DeliveredState value. MailClient.sendMail attaches one of these, with a
 * new tracker, to its SMTP transport for each send.
 */
package com.elnoren.email.utils;

import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;

class TransportDeliveryListener implements TransportListener {
	final MailClient owner;
	final DeliveryTracker tracker;
	
	TransportDeliveryListener(MailClient owner,DeliveryTracker tracker){
		this.owner=owner;
		this.tracker=tracker;
	}
	 @Override
	 public void messageDelivered(TransportEvent e) {
	        tracker.setState(DeliveredState.MESSAGE_DELIVERED);
	    }

	 
	    @Override
	    public void messageNotDelivered(TransportEvent e) {
	        tracker.setState(DeliveredState.MESSAGE_NOT_DELIVERED);
	    }


	    @Override
	    public void messagePartiallyDelivered(TransportEvent e) {
	        tracker.setState(DeliveredState.MESSAGE_PARTIALLY_DELIVERED);
	    }

}
