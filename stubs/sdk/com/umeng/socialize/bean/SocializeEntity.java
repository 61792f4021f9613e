// Stand-in for the Umeng share SDK's SocializeEntity: the shared item as the service records it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
