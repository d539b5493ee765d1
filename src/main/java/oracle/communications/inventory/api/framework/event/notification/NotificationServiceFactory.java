package oracle.communications.inventory.api.framework.event.notification;

/**
 * Gives the notification service of the process.
 */
public class NotificationServiceFactory {

    private static final NotificationService service = new NotificationService();

    public static NotificationService getNotificationService() {
        return service;
    }
}
