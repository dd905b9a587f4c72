/*
 * Holds one player's PvP state: whether PvP is on, the time it was enabled and a disable delay,
 * plus the player's team and a pending team invite as strings. The constructor sets the three PvP
 * values, both team fields start as null, and the rest is plain getters and setters with no logic
 * linking the fields.
 */
package com.zalrivex.mods.friendlypvp;

public class PlayerMeta {
    private boolean pvpEnabled;
    private long timeEnabled;
    private int disableDelay;
    private String team;
    private String teamInvite;

    public PlayerMeta(boolean pvp, long time, int delay){
        pvpEnabled = pvp;
        timeEnabled = time;
        disableDelay = delay;
        team = null;
        teamInvite = null;
    }

    public long getTimeEnabled() {
        return timeEnabled;
    }
    public void setTimeEnabled(long timeEnabled) {
        this.timeEnabled = timeEnabled;
    }

    public boolean isPvpEnabled() {
        return pvpEnabled;
    }
    public void setPvpEnabled(boolean pvpEnabled) {
        this.pvpEnabled = pvpEnabled;
    }

    public int getDisableDelay(){return disableDelay;}
    public void setDisableDelay(int disableDelay){this.disableDelay = disableDelay;}

    /**
     * Both branches store the argument, so passing null clears the team.
     */
    public void setTeam(String s){
        if(s != null)
            this.team = s;
        else
            this.team = null;
    }
    public String getTeam(){ return team; }

    /**
     * As with setTeam, passing null clears any pending invite.
     */
    public void setTeamInvite(String s){
        if(s != null)
            this.teamInvite = s;
        else
            this.teamInvite = null;
    }
    public String getTeamInvite(){ return teamInvite; }
}
