/*
 * Declares an empty public class with no fields or methods.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

public class AppInstanceKey 
{
}
