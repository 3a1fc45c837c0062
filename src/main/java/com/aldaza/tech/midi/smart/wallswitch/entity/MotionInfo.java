/*
 * Decodes a motion-sensor settings frame into public fields. After a fixed 19-byte header it reads
 * the distance and strength levels, a do-not-disturb flag, six start-time and six end-time bytes,
 * then a count of nodes of seven bytes each (MAC plus on/off state).
 */
package com.aldaza.tech.midi.smart.wallswitch.entity;

import java.util.ArrayList;

public class MotionInfo {
    public class NodeInfo{
        public byte mac[] = new byte[6];
        public int openState;
    }

    public int distanceLevel;
    public int strongLevel;
    public boolean noDisturb;
    public byte startTime[] = new byte[6];
    public byte endTime[] = new byte[6];
    public boolean isNight;
    public int nodeNum;

    public ArrayList<NodeInfo> nodeList = new ArrayList<NodeInfo>();

    public void parseMotionInfo(byte[] buf) {
        // payload starts after the 19-byte frame header
        int startPos = 19;
        // The smallest accepted frame is 19 + 4 + 6 + 6 = 35 bytes, which covers the header and
        // the 16 fixed bytes up to and including the node count. A shorter or null buffer leaves
        // every field unchanged.
        if (buf == null || buf.length < startPos + 4 + startTime.length + endTime.length) {
            return;
        }
        distanceLevel = buf[startPos++];
        strongLevel = buf[startPos++];
        // A zero byte means do-not-disturb is on; any other value turns it off.
        if(buf[startPos++] == 0) {
            noDisturb = true;
        } else {
            noDisturb = false;
        }
        for(int i = 0; i < startTime.length; i++) {
            startTime[i] = buf[startPos++];
        }

        for(int i = 0; i < endTime.length; i++) {
            endTime[i] = buf[startPos++];
        }
        // The signed byte is sign-extended, so 0x80 or above gives a negative count and no nodes
        // are read. Nodes are appended without clearing, so a second parse adds to the list.
        nodeNum = buf[startPos++];
        for(int n = 0; n < nodeNum; n++){
            NodeInfo info = new NodeInfo();
            if (startPos + info.mac.length + 1 > buf.length) {
                break;
            }
            for(int i = 0; i < info.mac.length; i++){
                info.mac[i] = buf[startPos++];
            }
            info.openState = buf[startPos++];
            nodeList.add(info);
        }
    }
}
