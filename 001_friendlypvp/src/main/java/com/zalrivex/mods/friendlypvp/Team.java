/*
 * Tracks one team as two ordered lists of players: members, whose first entry is the leader, and
 * recruits who have been invited. A player goes into recruits through addRecruit and moves to
 * members only through promoteRecruit. removeMember drops a player from both lists and, if that
 * player leads, either passes leadership to the next member or returns true to signal that the
 * team should disband. sendTeamMessage writes in blue to members only, never to recruits.
 */
package com.zalrivex.mods.friendlypvp;

import java.util.LinkedList;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Team {

    //First member is the leader
    private LinkedList<Player> members;
    private LinkedList<Player> recruits;

    public Team(Player leader){
        members = new LinkedList<Player>();
        recruits = new LinkedList<Player>();
        members.add(leader);
    }

    /**
     * Returns false when the player is already a recruit or a member.
     */
    public boolean addRecruit(Player recruit){

        //already invited
        if(recruits.contains(recruit))
            return false;
        //already member
        else if(members.contains(recruit))
            return false;
        //fine to send
        else
            return recruits.add(recruit);
    }

    public boolean promoteRecruit(Player recruit){
        if(recruits.contains(recruit)){
            recruits.remove(recruit);
            members.add(recruit);
            return true;
        }else
            return false;
    }

    public boolean removeMember(Player member){

        // Clears any pending invite first, so a player who leaves cannot be promoted later.
        recruits.removeFirstOccurrence(member);

        //Is leader!
        if(members.indexOf(member) == 0)
            return changeLeader();
        else
            members.removeFirstOccurrence(member);

        // Only the leader-alone case returns true, e.g. members [A,B,C] minus A gives [B,C],
        // notifies B and returns false, while members [A] minus A returns true.
        return false;
    }

    public boolean isMember(Player player){
        if(members.contains(player))
            return true;
        else
            return false;
    }

    public boolean isRecruit(Player player){
        if(recruits.contains(player))
            return true;
        else
            return false;
    }

    private boolean changeLeader(){

        // A lone leader is not removed from the list.
        if(members.size() <= 1)
            //Disband
            return true;
        else{

            members.removeFirst();

            Player firstPlayer = members.getFirst();
            firstPlayer.sendMessage(ChatColor.BLUE + "You've been promoted to team leader!");

        }
        return false;
    }

    /**
     * This never fails on an empty list because the code here never removes the last member.
     */
    public Player getLeader(){
        return members.getFirst();
    }

    public void sendTeamMessage(Player sender, String message){

        // A null sender sends the text with no prefix or name.
        if(sender == null)
        for(Player p : members){
            p.sendMessage(ChatColor.BLUE + message);
        }
        else
        for(Player p : members){
            p.sendMessage(ChatColor.BLUE + "[TEAM MESSAGE]" + sender.getName() + ": " + message);
        }

    }

}
