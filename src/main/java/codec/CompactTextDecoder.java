package codec;

final class CompactTextDecoder extends BaseDecoder {
	@Override
	public void decode(DecodeInput input) {
		StringBuilder buffer = new StringBuilder();

		while (input.hasNext()) {
			char c = input.next();
			++input.pos;
			this.mapChar(c, buffer);
			if (buffer.length() % 3 == 0) {
				BaseDecoder.flushGroup(input, buffer);
				int next = DecoderUtil.findEnd(input.getData(), input.pos, this.groupSize());
				if (next != this.groupSize()) {
					input.setPos(next);
					break;
				}
			}
		}

		this.flushRemainder(input, buffer);
	}

	@Override
	int mapChar(char c, StringBuilder buffer) {
		char mapped;
		if (c == '\r') {
			mapped = 0;
		} else if (c == '*') {
			buffer.append('\u0001');
			return 1;
		} else if (c == '>') {
			mapped = 2;
		} else if (c == ' ') {
			mapped = 3;
		} else {
			int value;
			if (c >= '0' && c <= '9') {
				value = c - 48 + 4;
			} else {
				if (c < 'A' || c > 'Z') {
					DecoderUtil.invalidChar(c);
					return 1;
				}

				value = c - 65 + 14;
			}

			mapped = (char)value;
		}

		buffer.append(mapped);
		return 1;
	}

	@Override
	public int groupSize() {
		return 3;
	}

	@Override
	void flushRemainder(DecodeInput input, StringBuilder buffer) {
		input.markEnd();
		int capacity = input.getState().getCount();
		int size = input.getSize();
		int length = buffer.length();
		input.pos -= length;
		if (input.getCount() > 1 || capacity - size > 1 || input.getCount() != capacity - size) {
			input.appendPad('þ');
		}

		if (input.getOffset() < 0) {
			input.setPos(0);
		}

	}
}
