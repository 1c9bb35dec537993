/**
 * Rebuilds a standard MIDI file from a compact encoding in which each kind of value is kept in its
 * own section of the input, and can then scan that MIDI to record which keys each program plays.
 * The private constructor reads the track count and division from the last three input bytes. It
 * makes a first pass over the opcodes to count each event kind, which fixes the output size and
 * the start of every section. A second pass writes the header and track chunks into data. decode()
 * walks data in time order through TrackReader and fills patchCache, and reset() clears the cache
 * so the next decode() runs again.
 */
final class MusicTrack extends ResourceBase {

	/**
	 * Null until decode() runs. Keys are bank MSB << 14 plus bank LSB << 7 plus program number,
	 * and each value is a Patch whose keys array flags notes that were played with a nonzero
	 * velocity.
	 */
	IntSparseArray patchCache;
	/**
	 * Rebuilt MIDI bytes, sized exactly by the constructor's first pass.
	 */
	byte[] data;

	final void reset()
	{
		patchCache = null;
	}

	/**
	 * Returns null when the archive yields no bytes for the resource.
	 */
	static final MusicTrack load(ResourceArchive archive, int archiveIndex,
			int resourceId)
	{
		byte[] bytes = archive.getFile(resourceId, (byte) -82, archiveIndex);
		if (bytes == null) {
			return null;
		}
		return new MusicTrack(new ByteStream(bytes));
	}

	final void decode()
	{
		// Makes repeat calls cheap: the scan runs only once between calls to reset().
		if (patchCache != null) {
			return;
		}
		patchCache = new IntSparseArray(16);
		int[] banks = new int[16];
		int[] programs = new int[16];
		// Channel 9 starts at 128 instead of 0, so its notes before any program change are keyed
		// apart from program 0 on the other channels.
		programs[9] = 128;
		banks[9] = 128;
		TrackReader reader = new TrackReader(data);
		int tracks = reader.getCount();
		// Every track is primed with its first delta before the merge loop, so findMinIndex() can
		// choose among all of them.
		for (int track = 0; track < tracks; ++track) {
			reader.restorePosition(track);
			reader.accumulate(track);
			reader.savePosition(track);
		}
		// Merge loop: take the track with the smallest tick count and handle all of its events
		// that fall on that same tick.
		while (true) {
			int track = reader.findMinIndex();
			int ticks = reader.trackTicks[track];
			do {
				// Once the accumulated delta moves this track past the current tick, control
				// returns to findMinIndex(), which may pick a different track.
				if (reader.trackTicks[track] != ticks) {
					break;
				}
				reader.restorePosition(track);
				int event = reader.decode(track);
				if (event == 1) {
					// End of track: the outer loop continues with the remaining tracks until the
					// reader reports that all are finished.
					reader.endTrack();
					reader.savePosition(track);
					if (reader.isFinished()) {
						return;
					}
					break;
				} else {
					int status = event & 240;
					// control change: track bank select (MSB and LSB)
					if (status == 176) {
						int channel = event & 15;
						int controller = event >> 8 & 127;
						int value = event >> 16 & 127;
						if (controller == 0) {
							banks[channel] = (banks[channel] & -2080769) + (value << 14);
						}
						if (controller == 32) {
							banks[channel] = (banks[channel] & -16257) + (value << 7);
						}
					}
					// program change
					if (status == 192) {
						int channel = event & 15;
						programs[channel] = banks[channel] + (event >> 8 & 127);
					}
					// note on: mark the key as used by the current program
					if (status == 144) {
						int channel = event & 15;
						int key = event >> 8 & 127;
						int velocity = event >> 16 & 127;
						if (velocity > 0) {
							int program = programs[channel];
							Patch patch = (Patch) patchCache.get(program, -1);
							if (patch == null) {
								patch = new Patch(new byte[128]);
								patchCache.put(patch, program, -126);
							}
							patch.keys[key] = 1;
						}
					}
					// Reads the next delta before saving, so trackTicks reflects the track's next
					// event.
					reader.accumulate(track);
					reader.savePosition(track);
				}
			} while (true);
		}
	}

	private MusicTrack(ByteStream stream)
	{
		// The input ends with a one-byte track count followed by a two-byte division.
		stream.position = stream.bytes.length - 3;
		int tracks = stream.readUnsignedByte((byte) 10);
		int division = stream.readUnsignedShort(false);
		// 14 bytes of header chunk, plus 10 per track (4-byte tag, 4-byte length and the 2F 00 of
		// end-of-track). Status, data and delta bytes are added later.
		int eventLength = 14 + (tracks * 10);
		stream.position = 0;
		int tempoCount = 0;
		int controllerCount = 0;
		int noteOnCount = 0;
		int noteOffCount = 0;
		int pitchWheelCount = 0;
		int channelPressureCount = 0;
		int keyPressureCount = 0;
		int programChangeCount = 0;
		for (int i=0; i<tracks; ++i) {
			int lastOpcode = -1;
			while (true) {
				int opcode = stream.readUnsignedByte((byte) 10);
				// Running status: a status byte is emitted when the opcode differs from the previous
				// kind, and always for the end of a track. Because lastOpcode keeps just the low 4
				// bits, any opcode with channel bits also forces a status byte.
				if (opcode != lastOpcode || opcode == 7) {
					++eventLength;
				}
				// The low 4 bits choose the event kind and the high bits carry a channel change.
				lastOpcode = opcode & 15;
				if (opcode == 7) {
					break;
				}
				// Tempo is tested first because 23 & 15 equals 7, the end-of-track kind.
				if (opcode == 23) {
					++tempoCount;
				} else if (lastOpcode == 0) {
					++noteOnCount;
				} else if (lastOpcode == 1) {
					++noteOffCount;
				} else if (lastOpcode == 2) {
					++controllerCount;
				} else if (lastOpcode == 3) {
					++pitchWheelCount;
				} else if (lastOpcode == 4) {
					++channelPressureCount;
				} else if (lastOpcode == 5) {
					++keyPressureCount;
				} else if (lastOpcode == 6) {
					++programChangeCount;
				} else {
					// Any other low nibble (8 to 15) cannot be translated and fails the whole
					// load.
					throw new RuntimeException();
				}
			}
		}
		// Data bytes per event: tempo writes 51 03 and three value bytes, note on/off, controller,
		// pitch wheel and key pressure write two each, and channel pressure and program change
		// write one. Bank-select values have not yet been added to programChangeCount here.
		eventLength += 5 * tempoCount + 2 * (noteOnCount + noteOffCount + controllerCount + pitchWheelCount + keyPressureCount) + (channelPressureCount + programChangeCount);
		int deltaStart = stream.position;
		// One delta per event, plus one per track for its end event. Their encoded sizes are added
		// to eventLength, since the output deltas take the same sizes.
		for (int total = tracks + tempoCount + controllerCount + noteOnCount + noteOffCount + pitchWheelCount + channelPressureCount + keyPressureCount + programChangeCount, i = 0; i < total; ++i) {
			stream.readVarInt(-1964429721);
		}
		eventLength += stream.position - deltaStart;
		// Controller numbers follow the deltas directly.
		int controllerIndex = stream.position;
		int modWheelCount = 0;
		int modWheel2Count = 0;
		int volumeCount = 0;
		int volume2Count = 0;
		int panCount = 0;
		int pan2Count = 0;
		int nrpnMsbCount = 0;
		int nrpnLsbCount = 0;
		int rpnMsbCount = 0;
		int rpnLsbCount = 0;
		int switchCount = 0;
		int otherControllerCount = 0;
		int controllerType = 0;
		for (int i = 0; i < controllerCount; ++i) {
			// Numbers are stored as deltas modulo 128, for example 120 then a byte of 10 gives
			// (120 + 10) & 127 = 2.
			controllerType = controllerType + stream.readUnsignedByte((byte) 10) & 127;
			if (controllerType == 0 || controllerType == 32) {
				// bank select values share the program change section
				++programChangeCount;
			} else if (controllerType == 1) {
				++modWheelCount;
			} else if (controllerType == 33) {
				++modWheel2Count;
			} else if (controllerType == 7) {
				++volumeCount;
			} else if (controllerType == 39) {
				++volume2Count;
			} else if (controllerType == 10) {
				++panCount;
			} else if (controllerType == 42) {
				++pan2Count;
			} else if (controllerType == 99) {
				++nrpnMsbCount;
			} else if (controllerType == 98) {
				++nrpnLsbCount;
			} else if (controllerType == 101) {
				++rpnMsbCount;
			} else if (controllerType == 100) {
				++rpnLsbCount;
			} else if (controllerType != 64 && controllerType != 65 && controllerType != 120 && controllerType != 121 && controllerType != 123) {
				++otherControllerCount;
			} else {
				++switchCount;
			}
		}
		// start offsets of each data section
		int opcodeIndex = 0;
		int switchIndex = stream.position;
		stream.position += switchCount;
		int keyPressureIndex = stream.position;
		stream.position += keyPressureCount;
		int channelPressureIndex = stream.position;
		stream.position += channelPressureCount;
		// Pitch wheel changes are split into a high 7-bit section here and a low section further
		// on.
		int pitchWheelHighIndex = stream.position;
		stream.position += pitchWheelCount;
		int modWheelIndex = stream.position;
		stream.position += modWheelCount;
		int volumeIndex = stream.position;
		stream.position += volumeCount;
		int panIndex = stream.position;
		stream.position += panCount;
		int keyIndex = stream.position;
		// Note on, note off and key pressure share a single key section, read in event order.
		stream.position += noteOnCount + noteOffCount + keyPressureCount;
		int noteOnVelocityIndex = stream.position;
		stream.position += noteOnCount;
		int otherControllerIndex = stream.position;
		stream.position += otherControllerCount;
		int noteOffVelocityIndex = stream.position;
		stream.position += noteOffCount;
		int modWheel2Index = stream.position;
		stream.position += modWheel2Count;
		int volume2Index = stream.position;
		stream.position += volume2Count;
		int pan2Index = stream.position;
		stream.position += pan2Count;
		int programChangeIndex = stream.position;
		stream.position += programChangeCount;
		int pitchWheelLowIndex = stream.position;
		stream.position += pitchWheelCount;
		int nrpnMsbIndex = stream.position;
		stream.position += nrpnMsbCount;
		int nrpnLsbIndex = stream.position;
		stream.position += nrpnLsbCount;
		int rpnMsbIndex = stream.position;
		stream.position += rpnMsbCount;
		int rpnLsbIndex = stream.position;
		stream.position += rpnLsbCount;
		int tempoIndex = stream.position;
		// Each tempo value takes three bytes.
		stream.position += tempoCount * 3;
		this.data = new byte[eventLength];
		ByteStream out = new ByteStream(this.data);
		// "MThd" header chunk
		out.writeTag(-908676727, 1297377380);
		out.writeTag(-908676727, 6);
		// Format 0 for a single track, format 1 for several.
		int format = tracks <= 1 ? 0 : 1;
		out.writeShort(format, false);
		out.writeShort(tracks, false);
		out.writeShort(division, false);
		// Rewinds to the deltas, which are read in step with the opcode and value sections.
		stream.position = deltaStart;
		// These running values carry over between tracks and are not reset per track.
		int channel = 0;
		int key = 0;
		int noteOnVelocity = 0;
		int noteOffVelocity = 0;
		int pitchWheel = 0;
		int channelPressure = 0;
		int keyPressure = 0;
		int[] controllerValues = new int[128];
		int controller = 0;
		for (int track = 0; track < tracks; ++track) {
			// "MTrk" chunk, length is filled in at the end of the track
			out.writeTag(-908676727, 1297379947);
			// Leaves room for the chunk length; trackStart marks the first byte of the track body.
			out.position += 4;
			int trackStart = out.position;
			int lastOpcode = -1;
			do {
				out.writeDelta(-87, stream.readVarInt(-1964429721));
				int opcode = stream.bytes[opcodeIndex++] & 255;
				boolean writeStatus = opcode != lastOpcode || opcode == 7;
				lastOpcode = opcode & 15;
				if (opcode == 7) {
					if (writeStatus) {
						out.writeByte(255, (byte) 32);
					}
					out.writeByte(47, (byte) -109);
					out.writeByte(0, (byte) 58);
					// The track length is measured from trackStart, so it excludes the tag and the
					// length field.
					out.writeVar(out.position - trackStart, 52);
					break;
				}
				if (opcode == 23) {
					if (writeStatus) {
						out.writeByte(255, (byte) -118);
					}
					out.writeByte(81, (byte) -115);
					out.writeByte(3, (byte) -7);
					out.writeByte(stream.bytes[tempoIndex++], (byte) 39);
					out.writeByte(stream.bytes[tempoIndex++], (byte) -113);
					out.writeByte(stream.bytes[tempoIndex++], (byte) -121);
				} else {
					// Channel changes are XOR deltas, for example channel 3 with opcode 0x50
					// becomes 3 ^ 5 = 6.
					channel ^= opcode >> 4;
					if (lastOpcode == 0) {
						if (writeStatus) {
							out.writeByte(144 + channel, (byte) -128);
						}
						// Keys accumulate signed byte deltas, for example key 60 with a byte of -2
						// becomes 58, and only the low 7 bits are written.
						key += stream.bytes[keyIndex++];
						noteOnVelocity += stream.bytes[noteOnVelocityIndex++];
						out.writeByte(key & 127, (byte) -125);
						out.writeByte(noteOnVelocity & 127, (byte) -110);
					} else if (lastOpcode == 1) {
						if (writeStatus) {
							out.writeByte(128 + channel, (byte) -115);
						}
						key += stream.bytes[keyIndex++];
						noteOffVelocity += stream.bytes[noteOffVelocityIndex++];
						out.writeByte(key & 127, (byte) -112);
						out.writeByte(noteOffVelocity & 127, (byte) 39);
					} else if (lastOpcode == 2) {
						if (writeStatus) {
							out.writeByte(176 + channel, (byte) 13);
						}
						controller = controller + stream.bytes[controllerIndex++] & 127;
						out.writeByte(controller, (byte) -13);
						byte delta;
						if (controller == 0 || controller == 32) {
							delta = stream.bytes[programChangeIndex++];
						} else if (controller == 1) {
							delta = stream.bytes[modWheelIndex++];
						} else if (controller == 33) {
							delta = stream.bytes[modWheel2Index++];
						} else if (controller == 7) {
							delta = stream.bytes[volumeIndex++];
						} else if (controller == 39) {
							delta = stream.bytes[volume2Index++];
						} else if (controller == 10) {
							delta = stream.bytes[panIndex++];
						} else if (controller == 42) {
							delta = stream.bytes[pan2Index++];
						} else if (controller == 99) {
							delta = stream.bytes[nrpnMsbIndex++];
						} else if (controller == 98) {
							delta = stream.bytes[nrpnLsbIndex++];
						} else if (controller == 101) {
							delta = stream.bytes[rpnMsbIndex++];
						} else if (controller == 100) {
							delta = stream.bytes[rpnLsbIndex++];
						} else if (controller != 64 && controller != 65 && controller != 120 && controller != 121 && controller != 123) {
							delta = stream.bytes[otherControllerIndex++];
						} else {
							delta = stream.bytes[switchIndex++];
						}
						// Each controller number keeps its own running value, shared across
						// channels and tracks.
						int value = delta + controllerValues[controller];
						controllerValues[controller] = value;
						out.writeByte(value & 127, (byte) -106);
					} else if (lastOpcode == 3) {
						if (writeStatus) {
							out.writeByte(224 + channel, (byte) 17);
						}
						pitchWheel += stream.bytes[pitchWheelLowIndex++];
						// The combined value is low delta plus high delta shifted by 7, and it is
						// written back out as two 7-bit halves.
						pitchWheel += stream.bytes[pitchWheelHighIndex++] << 7;
						out.writeByte(pitchWheel & 127, (byte) -106);
						out.writeByte(pitchWheel >> 7 & 127, (byte) -108);
					} else if (lastOpcode == 4) {
						if (writeStatus) {
							out.writeByte(208 + channel, (byte) -127);
						}
						channelPressure += stream.bytes[channelPressureIndex++];
						out.writeByte(channelPressure & 127, (byte) 29);
					} else if (lastOpcode == 5) {
						if (writeStatus) {
							out.writeByte(160 + channel, (byte) -113);
						}
						key += stream.bytes[keyIndex++];
						keyPressure += stream.bytes[keyPressureIndex++];
						out.writeByte(key & 127, (byte) 79);
						out.writeByte(keyPressure & 127, (byte) 91);
					} else {
						if (lastOpcode != 6) {
							// Matches the first pass, which rejects the same opcodes.
							throw new RuntimeException();
						}
						if (writeStatus) {
							out.writeByte(192 + channel, (byte) -125);
						}
						// Program numbers are copied as stored, without a running delta, from the
						// section that also holds bank-select values.
						out.writeByte(stream.bytes[programChangeIndex++], (byte) 40);
					}
				}
			} while (true);
		}
	}
}
