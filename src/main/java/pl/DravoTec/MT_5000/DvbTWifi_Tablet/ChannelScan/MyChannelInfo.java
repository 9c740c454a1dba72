/*
 * Plain holder for a channel's type and name strings.
 */
package pl.DravoTec.MT_5000.DvbTWifi_Tablet.ChannelScan;

class MyChannelInfo {
	String channelType;
	String channelName;
}
