void main() {
	emit(0);
	emit(1);
	emit(2);
	EndPrimitive();
}
