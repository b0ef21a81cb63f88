/*
 * Holds the class name used as the KeyModule map key, and a field that keeps NotificationViewModel
 * referenced.
 */
package io.evnonix.app.notification;

public final class NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationViewModel keepFieldType;

  public static String lazyClassKeyName = "io.evnonix.app.notification.NotificationViewModel";
}
