/*
 * Reads the list of nodes in a scene frame. After the 19-byte header comes a node count, then
 * seven bytes per node: a six-byte MAC followed by its on/off state.
 */
package com.aldaza.tech.midi.smart.wallswitch.entity;

import java.util.ArrayList;

public class SceneInfo {
    public class NodeInfo{
        public byte mac[] = new byte[6];
        public int openState;
    }

    public int nodeNum;
    public int pos;
    public ArrayList<NodeInfo> nodeList = new ArrayList<NodeInfo>();

    public void parseMotionInfo(byte[] buf) {
        // payload starts after the 19-byte frame header
        int startPos = 19;
        if (buf == null || buf.length <= startPos) {
            return;
        }
        // A count byte of 0x80 or above is negative and reads no nodes. A node that would run past
        // the buffer's end stops the loop, keeping the nodes already read.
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
