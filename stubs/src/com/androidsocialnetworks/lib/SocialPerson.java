// Stand-in for the social sign-in library's SocialPerson (the signed-in user), which is not
// served here; only tests make one.
package com.androidsocialnetworks.lib;

public class SocialPerson {
    public String id;
    public String name;
    public String avatarURL;
}
