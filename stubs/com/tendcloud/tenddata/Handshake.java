// Stand-in for part of the TalkingData SDK (not served): a web socket handshake, only named as an argument.
package com.tendcloud.tenddata;

interface Handshake {
}
